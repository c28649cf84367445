create table if not exists note (
    id identity,
    title varchar(200) not null,
    body clob
);
